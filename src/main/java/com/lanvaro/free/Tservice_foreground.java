/*
 * Runs as a scheduled job that sets up preferences, a network monitor and a rule manager, then
 * keeps one broadcast receiver registered that turns system connectivity, tethering and power
 * broadcasts, and the app's own rule commands, into calls on the rule manager. The receiver,
 * initialize and the firewall step share the fields set in initialize, and the receiver only works
 * once those fields exist. onStartJob must save the job parameters before initialize runs, because
 * stopReceiverIfPending later hands them to jobFinished. scheduleJob and hasPendingJob agree on
 * job id 100, which ties boot-time scheduling to the package-replaced check. Nearly every handled
 * broadcast ends with an update-view broadcast.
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
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;


/**
 * Built on JobService, so the system starts this code through JobScheduler rather than
 * startService; the annotation covers the job APIs that need that platform level.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Tservice_foreground extends JobService {

    /**
     * Set to this on the first initialize call. While it is non-null, later initialize calls do
     * nothing, and it also supplies the context for toasts and getBaseContext calls inside the
     * receiver.
     */
    Service runningService = null;
    /**
     * The one dynamically registered receiver. onStopJob sets it back to null after unregistering
     * it, so a second stop does not unregister it again.
     */
    BroadcastReceiver receiver = null;
    /**
     * Queried by numeric id for connection state, interface name, tethering type, active id and
     * last index; the same instance is handed to the rule manager.
     */
    public NetworkMonitor networkState = null;
    /**
     * Fixed at false here; it only gates toasts and console output and changes no behaviour.
     */
    boolean debug = false;
    /**
     * Built in initialize and given the data directory before any other call is made on it.
     */
    public Preferences prefs = null;
    Constants constants = null;
    /**
     * Holds the per-id rule lists and the running rules that every command branch changes.
     */
    public RuleManager ruleEngine = null;
    /**
     * Read once from prefs during initialize and not refreshed afterwards.
     */
    boolean kernelSupported = false;
    /**
     * Read once during initialize. With the firewall flag it decides whether app QoS is applied,
     * output rules are disabled, or nothing happens.
     */
    boolean rooted = false;
    /**
     * Saved by onStartJob for the jobFinished call in stopReceiverIfPending. It stays null until a
     * job has started.
     */
    JobParameters jobParams;

    /**
     * Looks for job id 100, the id scheduleJob uses, among all pending jobs. Returns false when
     * the list is empty or that id is absent.
     */
    private boolean hasPendingJob() {
        JobScheduler scheduler =
                (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() == 100) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds an intent with no extras whose action is set twice to the same string, and sends it
     * as a normal broadcast to whoever listens for view updates.
     */
    protected void sendUpdateBroadcast() {
        Intent myIntent = new Intent("BW_RULER.TCONFIG.UPDATE_VIEW");
        myIntent.setAction("BW_RULER.TCONFIG.UPDATE_VIEW");
        sendBroadcast(myIntent);
    }

    /**
     * Does its work only while runningService is null, so it sets things up once per service
     * instance. Order matters: the data directory goes into prefs first, then the root and support
     * checks run, then the rule manager is built on the same path, then the receiver is
     * registered, and only then are rule lists created, refreshed and the firewall step run.
     */
    public void initialize() {
        if (this.runningService == null) {
            this.runningService = this;
            if (this.debug) {
                Toast.makeText(Tservice_foreground.this, "Starting Service", Toast.LENGTH_SHORT).show();
            }

            this.prefs = new Preferences();
            this.constants = new Constants();
            Context context = getApplicationContext();

            // Takes the parent of the files directory and appends "/files/". For example, a parent
            // of "/data/data/pkg" gives "/data/data/pkg/files/", which always ends in a slash.
            String dataDir = context.getFilesDir().getParent().concat("/files/");
            this.networkState = new NetworkMonitor(getBaseContext());
            // Set before isSupported and isRooted are asked, and the same string goes to
            // RuleManager, so prefs and the rule manager share one directory.
            this.prefs.setDataDir(dataDir);
            this.kernelSupported = this.prefs.isSupported();
            this.rooted = this.prefs.isRooted();
            this.ruleEngine = new RuleManager(dataDir, this.networkState, this.prefs, context);

            this.receiver = new BroadcastReceiver() {
                // 0 or 1, and it belongs to this receiver object. Power-connected sets it to 1.
                // Power-disconnected resets it only when it is 1, so a disconnect without an
                // earlier connect does nothing apart from the closing update broadcast.
                int plugState = 0;

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Tservice_foreground.this.debug) {
                        System.out.println(intent.getAction());
                    }
                    if (Tservice_foreground.this.debug) {
                        Toast.makeText(Tservice_foreground.this.runningService, intent.getAction(), Toast.LENGTH_SHORT).show();
                    }
                    // Power-connected takes the final else branch. Every other action goes through
                    // this else-if chain, matched case-insensitively. An action with no branch,
                    // such as the USB, battery or ACL actions in the filter, only reaches the
                    // update broadcast at the end.
                    if (!intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_POWER_CONNECTED")) {
                        if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_POWER_DISCONNECTED") && this.plugState == 1) {
                            this.plugState = 0;
                            if (Tservice_foreground.this.debug) {
                                Toast.makeText(Tservice_foreground.this.runningService, "USB UNPLUG", Toast.LENGTH_SHORT).show();
                            }
                        } else if (intent.getAction().equalsIgnoreCase("android.bluetooth.adapter.action.STATE_CHANGED")) {
                            // A Bluetooth state change only marks ids 8 and 3 as changed and
                            // refreshes views; no rules are refreshed or removed here.
                            Tservice_foreground.this.networkState.markChanged(8);
                            Tservice_foreground.this.networkState.markChanged(3);
                            Tservice_foreground.this.sendUpdateBroadcast();
                        } else if (intent.getAction().equalsIgnoreCase("android.net.conn.TETHER_STATE_CHANGED")) {
                            // All four ids are marked, but only 7 and 8 go through the pattern
                            // used in the later branches too: refreshRules when connected,
                            // removeRunning when not.
                            Tservice_foreground.this.networkState.markChanged(8);
                            Tservice_foreground.this.networkState.markChanged(3);
                            Tservice_foreground.this.networkState.markChanged(4);
                            Tservice_foreground.this.networkState.markChanged(7);
                            if (Tservice_foreground.this.networkState.isConnected(7)) {
                                Tservice_foreground.this.ruleEngine.refreshRules(7, false);
                            } else {
                                Tservice_foreground.this.ruleEngine.removeRunning(7);
                            }
                            if (Tservice_foreground.this.networkState.isConnected(8)) {
                                Tservice_foreground.this.ruleEngine.refreshRules(8, false);
                            } else {
                                Tservice_foreground.this.ruleEngine.removeRunning(8);
                            }
                            Tservice_foreground.this.sendUpdateBroadcast();
                        } else if (intent.getAction().equalsIgnoreCase("android.net.wifi.WIFI_AP_STATE_CHANGED") || intent.getAction().equalsIgnoreCase("android.net.wifi.WIFI_STATE_CHANGED")) {
                            // Waits one second before marking and querying, so the state it reads
                            // comes about a second after the broadcast. The thread that delivers
                            // broadcasts to this receiver is blocked for that second.
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Ids 6 and 2 are marked, then each is refreshed or has its running
                            // rules removed depending on its current connection.
                            Tservice_foreground.this.networkState.markChanged(6);
                            Tservice_foreground.this.networkState.markChanged(2);
                            if (Tservice_foreground.this.networkState.isConnected(6)) {
                                Tservice_foreground.this.ruleEngine.refreshRules(6, false);
                            } else {
                                Tservice_foreground.this.ruleEngine.removeRunning(6);
                            }
                            if (Tservice_foreground.this.networkState.isConnected(2)) {
                                Tservice_foreground.this.ruleEngine.refreshRules(2, false);
                            } else {
                                Tservice_foreground.this.ruleEngine.removeRunning(2);
                            }
                        } else if (intent.getAction().equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {
                            // Ids 1, 2 and 6 are marked and then each is refreshed or cleared.
                            // After that the firewall decision runs for the active network, and
                            // the branch sends its own update broadcast.
                            Tservice_foreground.this.networkState.markChanged(1);
                            Tservice_foreground.this.networkState.markChanged(2);
                            Tservice_foreground.this.networkState.markChanged(6);
                            if (Tservice_foreground.this.networkState.isConnected(1)) {
                                Tservice_foreground.this.ruleEngine.refreshRules(1, false);
                            } else {
                                Tservice_foreground.this.ruleEngine.removeRunning(1);
                            }
                            if (Tservice_foreground.this.networkState.isConnected(2)) {
                                if (Tservice_foreground.this.debug) {
                                    System.out.println("manager.WIFI_NETWORK_ID");
                                }
                                Tservice_foreground.this.ruleEngine.refreshRules(2, false);
                            } else {
                                if (Tservice_foreground.this.debug) {
                                    System.out.println("manager.WIFI_NETWORK_ID Stop");
                                }
                                Tservice_foreground.this.ruleEngine.removeRunning(2);
                            }
                            if (Tservice_foreground.this.networkState.isConnected(6)) {
                                Tservice_foreground.this.ruleEngine.refreshRules(6, false);
                            } else {
                                Tservice_foreground.this.ruleEngine.removeRunning(6);
                            }
                            // A result of zero or less means there is no active network, so the
                            // firewall step is skipped.
                            int defaultNet = Tservice_foreground.this.networkState.getActiveId();
                            if (defaultNet > 0) {
                                if (defaultNet == 1 || defaultNet == 2) {
                                    String interfaceName = Tservice_foreground.this.networkState.getInterfaceName(defaultNet);
                                    // Three outcomes: not rooted does nothing; rooted with the
                                    // firewall off disables output rules on the interface; rooted
                                    // with the firewall on applies app QoS asynchronously. The
                                    // FW_DO branch and the end of initialize repeat exactly this
                                    // decision.
                                    if (!Tservice_foreground.this.rooted || !Tservice_foreground.this.prefs.isFirewallActive(Tservice_foreground.this.runningService.getBaseContext())) {
                                        if (Tservice_foreground.this.rooted) {
                                            Tservice_foreground.this.prefs.disableOutputRules(Tservice_foreground.this.runningService.getBaseContext(), defaultNet, interfaceName);
                                        }
                                    } else {
                                        Tservice_foreground.this.prefs.applyAppQosAsync(Tservice_foreground.this.runningService.getBaseContext(), defaultNet, interfaceName);
                                    }
                                }
                            }
                            Tservice_foreground.this.sendUpdateBroadcast();
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_STOP_SERVICE")) {
                            // Only the running rules are removed. Stored rules stay, and so does
                            // the receiver, so later commands are still handled.
                            Tservice_foreground.this.ruleEngine.removeAllRunning();
                            if (Tservice_foreground.this.debug) {
                                Toast.makeText(Tservice_foreground.this.runningService, "Stopping Service", Toast.LENGTH_SHORT).show();
                            }
                            if (Tservice_foreground.this.debug) {
                                System.out.println(">>>>>>>>>>>>> Tethering-Service Stopped 1<<<<<<<<<<<<<");
                            }
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_START_SERVICE")) {
                            // Asks the rule manager to refresh everything, which reverses
                            // STOP_SERVICE without re-registering anything.
                            Tservice_foreground.this.ruleEngine.refreshAll();
                            if (Tservice_foreground.this.debug) {
                                Toast.makeText(Tservice_foreground.this.runningService, "restarting Service", Toast.LENGTH_SHORT).show();
                            }
                            if (Tservice_foreground.this.debug) {
                                System.out.println(">>>>>>>>>>>>> Tethering-Service started 1<<<<<<<<<<<<<");
                            }
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_STOP_RULE")) {
                            // Bundle.getInt returns 0 for a missing key, so an intent without
                            // network_id or rule_id addresses id 0. The running instance is
                            // removed first, then the stored rule is marked with state 0, and the
                            // list for that network is saved.
                            Bundle extras = intent.getExtras();
                            int network_id = extras.getInt("network_id");
                            int rule_id = extras.getInt("rule_id");
                            Tservice_foreground.this.ruleEngine.removeRule(network_id, rule_id);
                            Tservice_foreground.this.ruleEngine.findRule(network_id, rule_id).state = 0;
                            Tservice_foreground.this.ruleEngine.saveRules(network_id);
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_RUN_RULE")) {
                            Bundle extras = intent.getExtras();
                            int network_id = extras.getInt("network_id");
                            int rule_id = extras.getInt("rule_id");
                            // With restart set, lastUsed becomes 0 and startTime copies it later,
                            // so the rule counts again from zero. Without it, counting continues
                            // from the stored lastUsed value.
                            boolean restartRun = extras.getBoolean("restart");
                            FirewallRule rule = Tservice_foreground.this.ruleEngine.findRule(network_id, rule_id);
                            rule.state = 1;
                            if (restartRun) {
                                rule.lastUsed = 0;
                            }
                            Tservice_foreground.this.ruleEngine.saveRules(network_id);
                            // The baseline is the current byte count for the network's interface;
                            // the boolean passed in depends on whether the rule's type is a
                            // tethering type. When that network has no interface name, the
                            // baseline becomes -1.
                            if (Tservice_foreground.this.networkState.isTethering(rule.type)) {
                                if (Tservice_foreground.this.networkState.getInterfaceName(network_id) != null) {
                                    rule.baseline = Tservice_foreground.this.prefs.getBytesForType(context, Tservice_foreground.this.networkState.getInterfaceName(network_id), network_id, true);
                                } else {
                                    rule.baseline = -1;
                                }
                            } else {
                                if (Tservice_foreground.this.networkState.getInterfaceName(network_id) != null) {
                                    rule.baseline = Tservice_foreground.this.prefs.getBytesForType(context, Tservice_foreground.this.networkState.getInterfaceName(network_id), network_id, false);
                                } else {
                                    rule.baseline = -1;
                                }
                            }
                            // startTime mirrors lastUsed. A restart gives 0, and otherwise the
                            // stored usage carries over. The state is set to 1 again just before
                            // startRule.
                            rule.startTime = rule.lastUsed;
                            rule.state = 1;
                            Tservice_foreground.this.ruleEngine.startRule(rule);
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER.TCONFIG.RESTART_WAN")) {
                            // If ids 2, 1 and 3 all report no active rule (zero or less), the rule
                            // for the active network is notified, the view is updated and the
                            // method returns, which skips the shared update broadcast at the end.
                            if (Tservice_foreground.this.ruleEngine.firstActiveId(2) <= 0) {
                                if (Tservice_foreground.this.ruleEngine.firstActiveId(1) <= 0) {
                                    if (Tservice_foreground.this.ruleEngine.firstActiveId(3) <= 0) {
                                        int defaultNet = Tservice_foreground.this.networkState.getActiveId();
                                        if (defaultNet > 0) {
                                            Tservice_foreground.this.ruleEngine.notifyRule(defaultNet);
                                        }
                                        Tservice_foreground.this.sendUpdateBroadcast();
                                        return;
                                    }
                                }
                            }
                            // Only the first connected id in the order 2, 1, 3 has its running
                            // rules removed and re-refreshed; the others are left alone.
                            if (Tservice_foreground.this.networkState.isConnected(2)) {
                                Tservice_foreground.this.ruleEngine.removeRunning(2);
                                Tservice_foreground.this.ruleEngine.refreshRules(2, false);
                            } else {
                                if (Tservice_foreground.this.networkState.isConnected(1)) {
                                    Tservice_foreground.this.ruleEngine.removeRunning(1);
                                    Tservice_foreground.this.ruleEngine.refreshRules(1, false);
                                } else {
                                    if (Tservice_foreground.this.networkState.isConnected(3)) {
                                        Tservice_foreground.this.ruleEngine.removeRunning(3);
                                        Tservice_foreground.this.ruleEngine.refreshRules(3, false);
                                    }
                                }
                            }
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_ADD_RULE")) {
                            Bundle extras = intent.getExtras();
                            if (Tservice_foreground.this.debug) {
                                System.out.println("BW_RULER_PRO.BW_RULER_ADD_RULE");
                            }
                            // The rule arrives as a string and prefs parses it. The baseline is
                            // taken from the current byte count of the interface for rule.type,
                            // again using the tethering flag.
                            String rule_str = extras.getString("rule_str");
                            FirewallRule rule = Tservice_foreground.this.prefs.parseRuleStats(rule_str);
                            if (Tservice_foreground.this.networkState.isTethering(rule.type)) {
                                rule.baseline = Tservice_foreground.this.prefs.getBytesForType(context, Tservice_foreground.this.networkState.getInterfaceName(rule.type), rule.type, true);
                            } else {
                                rule.baseline = Tservice_foreground.this.prefs.getBytesForType(context, Tservice_foreground.this.networkState.getInterfaceName(rule.type), rule.type, false);
                            }
                            rule.startTime = rule.lastUsed;
                            // A priority of 0 is replaced with the last index for that type minus
                            // one; for example, a last index of 5 gives priority 4.
                            if (rule.priority == 0) {
                                rule.priority = Tservice_foreground.this.networkState.getLastIndex(rule.type) - 1;
                            }
                            // The rule is added and its list saved whatever its state, but it is
                            // started only when the parsed state is 1.
                            Tservice_foreground.this.ruleEngine.addRule(rule.type, rule, true);
                            Tservice_foreground.this.ruleEngine.saveRules(rule.type);
                            if (rule.state == 1) {
                                Tservice_foreground.this.ruleEngine.startRule(rule);
                            }
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_REM_RULE")) {
                            // The running instance goes first through removeRule, then
                            // removeRuleById with true removes the stored entry. The debug lines
                            // only print the two ids.
                            Bundle extras = intent.getExtras();
                            if (Tservice_foreground.this.debug) {
                                System.out.println("BW_RULER_PRO.BW_RULER_REM_RULE");
                            }
                            int network_id = extras.getInt("network_id");
                            int rule_id = extras.getInt("rule_id");
                            Tservice_foreground.this.ruleEngine.removeRule(network_id, rule_id);
                            if (Tservice_foreground.this.debug) {
                                System.out.println("rule id");
                            }
                            if (Tservice_foreground.this.debug) {
                                System.out.println(network_id);
                            }
                            if (Tservice_foreground.this.debug) {
                                System.out.println(rule_id);
                            }
                            Tservice_foreground.this.ruleEngine.removeRuleById(network_id, rule_id, true);
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_UPDATE_RULE")) {
                            Bundle extras = intent.getExtras();
                            String rule_str = extras.getString("rule_str");
                            // A warning flag of 1 clears every forced state before the update. The
                            // running copy is replaced only when the edited state is above 0,
                            // while the stored copy is always replaced and saved.
                            FirewallRule editedRule = Tservice_foreground.this.prefs.parseRuleStats(rule_str);
                            if (editedRule.warnEnabled == 1) {
                                Tservice_foreground.this.ruleEngine.clearAllForced();
                            }
                            if (editedRule.state > 0) {
                                Tservice_foreground.this.ruleEngine.updateRunningRule(editedRule, editedRule.type, editedRule.ruleId);
                            }
                            Tservice_foreground.this.ruleEngine.updateRule(editedRule, editedRule.type, editedRule.ruleId);
                            Tservice_foreground.this.ruleEngine.saveRules(editedRule.type);
                            Tservice_foreground.this.sendUpdateBroadcast();
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_DISABLE_RULE")) {
                            // The running instance is removed and the rule is stopped by id. No
                            // saveRules call is made in this branch.
                            Bundle extras = intent.getExtras();
                            int network_id = extras.getInt("network_id");
                            int rule_id = extras.getInt("rule_id");
                            Tservice_foreground.this.ruleEngine.removeRule(network_id, rule_id);
                            Tservice_foreground.this.ruleEngine.stopRule(network_id, rule_id);
                            Tservice_foreground.this.sendUpdateBroadcast();
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_REM_ALL")) {
                            if (Tservice_foreground.this.debug) {
                                System.out.println("BW_RULER_PRO.BW_RULER_REM_ALL");
                            }
                            // Four bulk actions that differ in scope: REM_ALL also deletes every
                            // stored rule, STOP_ALL only removes running rules, ZEROSPEED_ALL
                            // calls resetAll, and DISABLE_ALL removes running rules and then calls
                            // stopAll.
                            Tservice_foreground.this.ruleEngine.removeAllRunning();
                            Tservice_foreground.this.ruleEngine.removeAllRules();
                            Tservice_foreground.this.sendUpdateBroadcast();
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_STOP_ALL")) {
                            if (Tservice_foreground.this.debug) {
                                System.out.println("BW_RULER_PRO.BW_RULER_STOP_ALL");
                            }
                            Tservice_foreground.this.ruleEngine.removeAllRunning();
                            Tservice_foreground.this.sendUpdateBroadcast();
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_ZEROSPEED_ALL")) {
                            if (Tservice_foreground.this.debug) {
                                System.out.println("BW_RULER_PRO.BW_RULER_ZEROSPEED_ALL");
                            }
                            Tservice_foreground.this.ruleEngine.resetAll();
                            Tservice_foreground.this.sendUpdateBroadcast();
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_DISABLE_ALL")) {
                            if (Tservice_foreground.this.debug) {
                                System.out.println("BW_RULER_PRO.BW_RULER_DISABLE_ALL");
                            }
                            Tservice_foreground.this.ruleEngine.removeAllRunning();
                            Tservice_foreground.this.ruleEngine.stopAll();
                            Tservice_foreground.this.sendUpdateBroadcast();
                        } else if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
                            if (Tservice_foreground.this.debug) {
                                System.out.println("BW_RULER_PRO.BW_RULER_STOP_ALL");
                            }
                            // Schedules job 100 through a new instance, using the receiver's
                            // context. scheduleJob builds the component from getClass(), so the
                            // job targets this same class.
                            new Tservice_foreground().scheduleJob(context);
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_STOP_NETWORK_RULES")) {
                            Bundle extras = intent.getExtras();
                            // Only running rules for the given network are removed; stored rules
                            // and other networks are untouched.
                            int network_id = extras.getInt("network_id");
                            Tservice_foreground.this.ruleEngine.removeRunning(network_id);
                        } else if (intent.getAction().equalsIgnoreCase("android.intent.action.MY_PACKAGE_REPLACED")) {
                            // After a package update, if job 100 is still pending, the receiver is
                            // unregistered and the current job is finished without a reschedule
                            // request.
                            stopReceiverIfPending();

                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER.APPS.FW_DO")) {
                            // Runs the same root and firewall decision as the connectivity branch,
                            // on demand, for the active network when its id is 1 or 2.
                            int defaultNet = Tservice_foreground.this.networkState.getActiveId();
                            if (defaultNet > 0) {
                                if (defaultNet == 1 || defaultNet == 2) {
                                    String interfaceName = Tservice_foreground.this.networkState.getInterfaceName(defaultNet);
                                    if (!Tservice_foreground.this.rooted || !Tservice_foreground.this.prefs.isFirewallActive(Tservice_foreground.this.runningService.getBaseContext())) {
                                        if (Tservice_foreground.this.rooted) {
                                            Tservice_foreground.this.prefs.disableOutputRules(Tservice_foreground.this.runningService.getBaseContext(), defaultNet, interfaceName);
                                        }
                                    } else {
                                        Tservice_foreground.this.prefs.applyAppQosAsync(Tservice_foreground.this.runningService.getBaseContext(), defaultNet, interfaceName);
                                    }
                                }
                            }
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER.APPS.FW_ENABLE")) {
                            // Only stores the value under BWR_FW_ACTIVE. Nothing is applied or
                            // removed here; a later FW_DO or connectivity change runs the
                            // decision.
                            int enable = intent.getExtras().getInt("enable");
                            Tservice_foreground.this.prefs.putPrefInt(Tservice_foreground.this.runningService.getBaseContext(), "BWR_FW_ACTIVE", enable);
                        }
                    } else {
                        // Records that power is connected, so the next power-disconnected
                        // broadcast resets the flag.
                        this.plugState = 1;
                    }
                    // Reached by every branch except the early return in RESTART_WAN, so several
                    // branches send the update broadcast twice.
                    Tservice_foreground.this.sendUpdateBroadcast();
                }
            };
            // One filter holds platform actions and the app's command actions. Every action the
            // receiver dispatches on must be listed here, or that branch never runs.
            IntentFilter iF = new IntentFilter();
            iF.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            iF.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            iF.addAction("UsbManager.ACTION_USB_STATE");
            iF.addAction("UsbManager.ACTION_USB_DEVICE_DETACHED");
            iF.addAction("UsbManager.ACTION_USB_DEVICE_ATTACHED");
            iF.addAction("android.bluetooth.adapter.action.STATE_CHANGED"); // BluetoothAdapter
            iF.addAction("BluetoothDevice.ACTION_ACL_CONNECTED");
            iF.addAction("UsbManager.ACTION_USB_ACCESSORY_ATTACHED");
            iF.addAction("android.intent.ACTION_BATTERY_CHANGED");
            iF.addAction(Intent.ACTION_POWER_CONNECTED);
            iF.addAction(Intent.ACTION_POWER_DISCONNECTED);
            iF.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            iF.addAction("android.net.conn.TETHER_STATE_CHANGED");
            // Intent Filters for RULE Engine
            iF.addAction("BW_RULER_PRO.BW_RULER_STOP_SERVICE");
            iF.addAction("BW_RULER_PRO.BW_RULER_START_SERVICE");
            iF.addAction("BW_RULER_PRO.BW_RULER_STOP_RULE");
            iF.addAction("BW_RULER_PRO.BW_RULER_RUN_RULE");
            iF.addAction("BW_RULER_PRO.BW_RULER_ADD_RULE");
            iF.addAction("BW_RULER_PRO.BW_RULER_REM_RULE");
            iF.addAction("BW_RULER_PRO.BW_RULER_UPDATE_RULE");
            iF.addAction("BW_RULER_PRO.BW_RULER_STOP_ALL");
            iF.addAction("BW_RULER_PRO.BW_RULER_DISABLE_ALL");
            iF.addAction("BW_RULER_PRO.BW_RULER_DISABLE_RULE");
            iF.addAction("BW_RULER_PRO.BW_RULER_REM_ALL");
            iF.addAction("android.intent.action.BOOT_COMPLETED");
            iF.addAction("BW_RULER.TCONFIG.RESTART_WAN");
            iF.addAction("BW_RULER.APPS.FW_DO");
            iF.addAction("BW_RULER.APPS.FW_ENABLE");
            iF.addAction("BW_RULER_PRO.BW_RULER_ZEROSPEED_ALL");
            iF.addAction("BW_RULER_PRO.BW_RULER_STOP_NETWORK_RULES");
            iF.addAction("android.intent.action.MY_PACKAGE_REPLACED");
            // From API 33 on, the receiver is registered as not exported. Earlier versions instead
            // require senders to hold the package-scoped permission string passed here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(this.receiver, iF, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // The null scheduler argument means onReceive runs on the main thread of this
                // process.
                registerReceiver(this.receiver, iF, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
            // A list is created for all seven ids before any refresh, so the refresh calls below
            // always find their lists; id 4 gets a list but is not refreshed during setup.
            this.ruleEngine.createList(7);
            this.ruleEngine.createList(6);
            this.ruleEngine.createList(8);
            this.ruleEngine.createList(1);
            this.ruleEngine.createList(2);
            this.ruleEngine.createList(4);
            this.ruleEngine.createList(3);
            // Ids 8, 7, 1 and 6 are marked before the first refresh pass, while 2 and 3 are
            // refreshed without being marked first.
            this.networkState.markChanged(8);
            this.networkState.markChanged(7);
            this.networkState.markChanged(1);
            this.networkState.markChanged(6);
            this.ruleEngine.refreshRules(7, false);
            this.ruleEngine.refreshRules(6, false);
            this.ruleEngine.refreshRules(1, false);
            this.ruleEngine.refreshRules(8, false);
            this.ruleEngine.refreshRules(2, false);
            this.ruleEngine.refreshRules(3, false);
            // Ids 1, 2 and 3 are marked again after the refresh pass, which leaves them flagged
            // for the next query.
            this.networkState.markChanged(1);
            this.networkState.markChanged(2);
            this.networkState.markChanged(3);
            int defaultNet = this.networkState.getActiveId();
            // With no active network, setup ends here and the firewall step is skipped; the
            // receiver is already registered.
            if (defaultNet <= 0) {
                return;
            }
            // Firewall rules only apply to the first two network types
            if (defaultNet == 1 || defaultNet == 2) {
                // Printed every time, not gated by the debug flag.
                System.out.println("firewall rules ");
                String interfaceName = this.networkState.getInterfaceName(defaultNet);
                // The same three-way decision as in the receiver: not rooted returns at once,
                // rooted with the firewall off disables output rules, and rooted with the firewall
                // on applies app QoS.
                if (!this.rooted || !this.prefs.isFirewallActive(this.runningService.getBaseContext())) {
                    if (this.rooted) {
                        this.prefs.disableOutputRules(this.runningService.getBaseContext(), defaultNet, interfaceName);
                    }
                    return;
                }
                this.prefs.applyAppQosAsync(this.runningService.getBaseContext(), defaultNet, interfaceName);
            }
        }
    }

    /**
     * Works only while job 100 is pending. It unregisters the receiver but leaves the field set,
     * and finishes the job with the saved parameters without asking for a reschedule.
     */
    public void stopReceiverIfPending() {
        if (hasPendingJob()) {
            unregisterReceiver(receiver);
            this.jobFinished(jobParams, false);
        }
    }

    /**
     * Builds job 100 for this class in the given context. Setting both the minimum latency and the
     * override deadline to 1 ms lets it run almost at once. Scheduling an id that is already
     * pending replaces that job.
     */
    public void scheduleJob(Context context) {
        final ComponentName componentName =
                new ComponentName(context, this.getClass());

        JobInfo.Builder builder = new JobInfo.Builder(100, componentName);

        builder.setMinimumLatency(1);
        builder.setOverrideDeadline(1);

        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        scheduler.schedule(builder.build());

    }

    /**
     * The parameters are saved before initialize so jobFinished can use them later. Returning true
     * tells the system that work goes on after this call returns, until jobFinished is called.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        jobParams = params;
        initialize();
        return true;
    }

    /**
     * Unregisters the receiver only if it is still set, then clears the field. Returning true asks
     * the system to reschedule the job.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        System.out.println("stop_service ");
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        return true;
    }

}
