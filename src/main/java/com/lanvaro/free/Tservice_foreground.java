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

import java.util.Objects;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Tservice_foreground extends JobService {

    Service runningService = null;
    BroadcastReceiver receiver = null;
    public NetworkMonitor networkState = null;
    boolean debug = false;
    public Preferences prefs = null;
    Constants constants = null;
    public RuleManager ruleEngine = null;
    boolean kernelSupported = false;
    boolean rooted = false;
    JobParameters jobParams;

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

    protected void sendUpdateBroadcast() {
        Intent myIntent = new Intent("BW_RULER.TCONFIG.UPDATE_VIEW");
        myIntent.setAction("BW_RULER.TCONFIG.UPDATE_VIEW");
        sendBroadcast(myIntent);
    }

    public void initialize() {
        if (this.runningService == null) {
            this.runningService = this;
            if (this.debug) {
                Toast.makeText(Tservice_foreground.this, "Starting Service", Toast.LENGTH_SHORT).show();
            }

            this.prefs = new Preferences();
            this.constants = new Constants();
            Context context = getApplicationContext();

            String dataDir = context.getFilesDir().getParent().concat("/files/");
            this.networkState = new NetworkMonitor(getBaseContext());
            this.prefs.setDataDir(dataDir);
            this.kernelSupported = this.prefs.isSupported();
            this.rooted = this.prefs.isRooted();
            this.ruleEngine = new RuleManager(dataDir, this.networkState, this.prefs, context);

            this.receiver = new BroadcastReceiver() {
                int plugState = 0;

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Tservice_foreground.this.debug) {
                        System.out.println(intent.getAction());
                    }
                    if (Tservice_foreground.this.debug) {
                        Toast.makeText(Tservice_foreground.this.runningService, intent.getAction(), Toast.LENGTH_SHORT).show();
                    }
                    if (!intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_POWER_CONNECTED")) {
                        if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_POWER_DISCONNECTED") && this.plugState == 1) {
                            this.plugState = 0;
                            if (Tservice_foreground.this.debug) {
                                Toast.makeText(Tservice_foreground.this.runningService, "USB UNPLUG", Toast.LENGTH_SHORT).show();
                            }
                        } else if (intent.getAction().equalsIgnoreCase("android.bluetooth.adapter.action.STATE_CHANGED")) {
                            NetworkMonitor networkMonitor = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor);
                            networkMonitor.markChanged(8);
                            NetworkMonitor networkMonitor2 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor2);
                            networkMonitor2.markChanged(3);
                            Tservice_foreground.this.sendUpdateBroadcast();
                        } else if (intent.getAction().equalsIgnoreCase("android.net.conn.TETHER_STATE_CHANGED")) {
                            NetworkMonitor networkMonitor3 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor3);
                            networkMonitor3.markChanged(8);
                            NetworkMonitor networkMonitor4 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor4);
                            networkMonitor4.markChanged(3);
                            NetworkMonitor networkMonitor5 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor5);
                            networkMonitor5.markChanged(4);
                            NetworkMonitor networkMonitor6 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor6);
                            networkMonitor6.markChanged(7);
                            NetworkMonitor networkMonitor7 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor7);
                            if (networkMonitor7.isConnected(7)) {
                                RuleManager ruleManager = Tservice_foreground.this.ruleEngine;
                                NetworkMonitor networkMonitor8 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor8);
                                ruleManager.refreshRules(7, false);
                            } else {
                                RuleManager ruleManager2 = Tservice_foreground.this.ruleEngine;
                                NetworkMonitor networkMonitor9 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor9);
                                ruleManager2.removeRunning(7);
                            }
                            NetworkMonitor networkMonitor10 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor10);
                            if (networkMonitor10.isConnected(8)) {
                                RuleManager ruleManager3 = Tservice_foreground.this.ruleEngine;
                                NetworkMonitor networkMonitor11 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor11);
                                ruleManager3.refreshRules(8, false);
                            } else {
                                RuleManager ruleManager4 = Tservice_foreground.this.ruleEngine;
                                NetworkMonitor networkMonitor12 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor12);
                                ruleManager4.removeRunning(8);
                            }
                            Tservice_foreground.this.sendUpdateBroadcast();
                        } else if (intent.getAction().equalsIgnoreCase("android.net.wifi.WIFI_AP_STATE_CHANGED") || intent.getAction().equalsIgnoreCase("android.net.wifi.WIFI_STATE_CHANGED")) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            NetworkMonitor networkMonitor13 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor13);
                            networkMonitor13.markChanged(6);
                            NetworkMonitor networkMonitor14 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor14);
                            networkMonitor14.markChanged(2);
                            NetworkMonitor networkMonitor15 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor15);
                            if (networkMonitor15.isConnected(6)) {
                                RuleManager ruleManager5 = Tservice_foreground.this.ruleEngine;
                                NetworkMonitor networkMonitor16 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor16);
                                ruleManager5.refreshRules(6, false);
                            } else {
                                RuleManager ruleManager6 = Tservice_foreground.this.ruleEngine;
                                NetworkMonitor networkMonitor17 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor17);
                                ruleManager6.removeRunning(6);
                            }
                            NetworkMonitor networkMonitor18 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor18);
                            if (networkMonitor18.isConnected(2)) {
                                RuleManager ruleManager7 = Tservice_foreground.this.ruleEngine;
                                NetworkMonitor networkMonitor19 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor19);
                                ruleManager7.refreshRules(2, false);
                            } else {
                                RuleManager ruleManager8 = Tservice_foreground.this.ruleEngine;
                                NetworkMonitor networkMonitor20 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor20);
                                ruleManager8.removeRunning(2);
                            }
                        } else if (intent.getAction().equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {
                            NetworkMonitor networkMonitor23 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor23);
                            networkMonitor23.markChanged(1);
                            NetworkMonitor networkMonitor24 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor24);
                            networkMonitor24.markChanged(2);
                            NetworkMonitor networkMonitor25 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor25);
                            networkMonitor25.markChanged(6);
                            NetworkMonitor networkMonitor26 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor26);
                            if (networkMonitor26.isConnected(1)) {
                                RuleManager ruleManager9 = Tservice_foreground.this.ruleEngine;
                                NetworkMonitor networkMonitor27 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor27);
                                ruleManager9.refreshRules(1, false);
                            } else {
                                RuleManager ruleManager10 = Tservice_foreground.this.ruleEngine;
                                NetworkMonitor networkMonitor28 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor28);
                                ruleManager10.removeRunning(1);
                            }
                            NetworkMonitor networkMonitor29 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor29);
                            if (networkMonitor29.isConnected(2)) {
                                if (Tservice_foreground.this.debug) {
                                    System.out.println("manager.WIFI_NETWORK_ID");
                                }
                                RuleManager ruleManager11 = Tservice_foreground.this.ruleEngine;
                                NetworkMonitor networkMonitor30 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor30);
                                ruleManager11.refreshRules(2, false);
                            } else {
                                if (Tservice_foreground.this.debug) {
                                    System.out.println("manager.WIFI_NETWORK_ID Stop");
                                }
                                RuleManager ruleManager12 = Tservice_foreground.this.ruleEngine;
                                NetworkMonitor networkMonitor31 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor31);
                                ruleManager12.removeRunning(2);
                            }
                            NetworkMonitor networkMonitor32 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor32);
                            if (networkMonitor32.isConnected(6)) {
                                RuleManager ruleManager13 = Tservice_foreground.this.ruleEngine;
                                NetworkMonitor networkMonitor33 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor33);
                                ruleManager13.refreshRules(6, false);
                            } else {
                                RuleManager ruleManager14 = Tservice_foreground.this.ruleEngine;
                                NetworkMonitor networkMonitor34 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor34);
                                ruleManager14.removeRunning(6);
                            }
                            NetworkMonitor networkMonitor35 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor35);
                            int defaultNet2 = networkMonitor35.getActiveId();
                            if (defaultNet2 > 0) {
                                NetworkMonitor networkMonitor36 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor36);
                                if (defaultNet2 == 1 || defaultNet2 == 2) {
                                    String interfaceName = Tservice_foreground.this.networkState.getInterfaceName(defaultNet2);
                                    if (!Tservice_foreground.this.rooted || !Tservice_foreground.this.prefs.isFirewallActive(Tservice_foreground.this.runningService.getBaseContext())) {
                                        if (Tservice_foreground.this.rooted) {
                                            Tservice_foreground.this.prefs.disableOutputRules(Tservice_foreground.this.runningService.getBaseContext(), defaultNet2, interfaceName);
                                        }
                                    } else {
                                        Tservice_foreground.this.prefs.applyAppQosAsync(Tservice_foreground.this.runningService.getBaseContext(), defaultNet2, interfaceName);
                                    }
                                }
                            }
                            Tservice_foreground.this.sendUpdateBroadcast();
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_STOP_SERVICE")) {
                            Tservice_foreground.this.ruleEngine.removeAllRunning();
                            if (Tservice_foreground.this.debug) {
                                Toast.makeText(Tservice_foreground.this.runningService, "Stopping Service", Toast.LENGTH_SHORT).show();
                            }
                            if (Tservice_foreground.this.debug) {
                                System.out.println(">>>>>>>>>>>>> Tethering-Service Stopped 1<<<<<<<<<<<<<");
                            }
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_START_SERVICE")) {
                            Tservice_foreground.this.ruleEngine.refreshAll();
                            if (Tservice_foreground.this.debug) {
                                Toast.makeText(Tservice_foreground.this.runningService, "restarting Service", Toast.LENGTH_SHORT).show();
                            }
                            if (Tservice_foreground.this.debug) {
                                System.out.println(">>>>>>>>>>>>> Tethering-Service started 1<<<<<<<<<<<<<");
                            }
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_STOP_RULE")) {
                            Bundle strS = intent.getExtras();
                            int network_id = strS.getInt("network_id");
                            int rule_id = strS.getInt("rule_id");
                            Tservice_foreground.this.ruleEngine.removeRule(network_id, rule_id);
                            Tservice_foreground.this.ruleEngine.findRule(network_id, rule_id).state = 0;
                            Tservice_foreground.this.ruleEngine.saveRules(network_id);
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_RUN_RULE")) {
                            Bundle strS2 = intent.getExtras();
                            int network_id2 = strS2.getInt("network_id");
                            int rule_id2 = strS2.getInt("rule_id");
                            boolean restartRun = strS2.getBoolean("restart");
                            FirewallRule rule = Tservice_foreground.this.ruleEngine.findRule(network_id2, rule_id2);
                            rule.state = 1;
                            if (restartRun) {
                                rule.lastUsed = 0;
                            }
                            Tservice_foreground.this.ruleEngine.saveRules(network_id2);
                            NetworkMonitor networkMonitor37 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor37);
                            if (networkMonitor37.isTethering(rule.type)) {
                                NetworkMonitor networkMonitor38 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor38);
                                if (networkMonitor38.getInterfaceName(network_id2) != null) {
                                    rule.baseline = Tservice_foreground.this.prefs.getBytesForType(context, Tservice_foreground.this.networkState.getInterfaceName(network_id2), network_id2, true);
                                } else {
                                    rule.baseline = -1;
                                }
                            } else {
                                NetworkMonitor networkMonitor39 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor39);
                                if (networkMonitor39.getInterfaceName(network_id2) != null) {
                                    rule.baseline = Tservice_foreground.this.prefs.getBytesForType(context, Tservice_foreground.this.networkState.getInterfaceName(network_id2), network_id2, false);
                                } else {
                                    rule.baseline = -1;
                                }
                            }
                            rule.startTime = rule.lastUsed;
                            rule.state = 1;
                            Tservice_foreground.this.ruleEngine.startRule(rule);
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER.TCONFIG.RESTART_WAN")) {
                            RuleManager ruleManager15 = Tservice_foreground.this.ruleEngine;
                            NetworkMonitor networkMonitor40 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor40);
                            if (ruleManager15.firstActiveId(2) <= 0) {
                                RuleManager ruleManager16 = Tservice_foreground.this.ruleEngine;
                                NetworkMonitor networkMonitor41 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor41);
                                if (ruleManager16.firstActiveId(1) <= 0) {
                                    RuleManager ruleManager17 = Tservice_foreground.this.ruleEngine;
                                    NetworkMonitor networkMonitor42 = Tservice_foreground.this.networkState;
                                    Objects.requireNonNull(networkMonitor42);
                                    if (ruleManager17.firstActiveId(3) <= 0) {
                                        NetworkMonitor networkMonitor43 = Tservice_foreground.this.networkState;
                                        Objects.requireNonNull(networkMonitor43);
                                        int defaultNet3 = networkMonitor43.getActiveId();
                                        if (defaultNet3 > 0) {
                                            Tservice_foreground.this.ruleEngine.notifyRule(defaultNet3);
                                        }
                                        Tservice_foreground.this.sendUpdateBroadcast();
                                        return;
                                    }
                                }
                            }
                            NetworkMonitor networkMonitor44 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor44);
                            if (networkMonitor44.isConnected(2)) {
                                RuleManager ruleManager18 = Tservice_foreground.this.ruleEngine;
                                NetworkMonitor networkMonitor45 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor45);
                                ruleManager18.removeRunning(2);
                                RuleManager ruleManager19 = Tservice_foreground.this.ruleEngine;
                                NetworkMonitor networkMonitor46 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor46);
                                ruleManager19.refreshRules(2, false);
                            } else {
                                NetworkMonitor networkMonitor47 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor47);
                                if (networkMonitor47.isConnected(1)) {
                                    RuleManager ruleManager20 = Tservice_foreground.this.ruleEngine;
                                    NetworkMonitor networkMonitor48 = Tservice_foreground.this.networkState;
                                    Objects.requireNonNull(networkMonitor48);
                                    ruleManager20.removeRunning(1);
                                    RuleManager ruleManager21 = Tservice_foreground.this.ruleEngine;
                                    NetworkMonitor networkMonitor49 = Tservice_foreground.this.networkState;
                                    Objects.requireNonNull(networkMonitor49);
                                    ruleManager21.refreshRules(1, false);
                                } else {
                                    NetworkMonitor networkMonitor50 = Tservice_foreground.this.networkState;
                                    Objects.requireNonNull(networkMonitor50);
                                    if (networkMonitor50.isConnected(3)) {
                                        RuleManager ruleManager22 = Tservice_foreground.this.ruleEngine;
                                        NetworkMonitor networkMonitor51 = Tservice_foreground.this.networkState;
                                        Objects.requireNonNull(networkMonitor51);
                                        ruleManager22.removeRunning(3);
                                        RuleManager ruleManager23 = Tservice_foreground.this.ruleEngine;
                                        NetworkMonitor networkMonitor52 = Tservice_foreground.this.networkState;
                                        Objects.requireNonNull(networkMonitor52);
                                        ruleManager23.refreshRules(3, false);
                                    }
                                }
                            }
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_ADD_RULE")) {
                            Bundle strS3 = intent.getExtras();
                            if (Tservice_foreground.this.debug) {
                                System.out.println("BW_RULER_PRO.BW_RULER_ADD_RULE");
                            }
                            String rule_str = strS3.getString("rule_str");
                            FirewallRule rule = Tservice_foreground.this.prefs.parseRuleStats(rule_str);
                            NetworkMonitor networkMonitor53 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor53);
                            if (networkMonitor53.isTethering(rule.type)) {
                                rule.baseline = Tservice_foreground.this.prefs.getBytesForType(context, Tservice_foreground.this.networkState.getInterfaceName(rule.type), rule.type, true);
                            } else {
                                rule.baseline = Tservice_foreground.this.prefs.getBytesForType(context, Tservice_foreground.this.networkState.getInterfaceName(rule.type), rule.type, false);
                            }
                            rule.startTime = rule.lastUsed;
                            if (rule.savedValue == 0) {
                                rule.savedValue = Tservice_foreground.this.networkState.getLastIndex(rule.type) - 1;
                            }
                            Tservice_foreground.this.ruleEngine.addRule(rule.type, rule, true);
                            Tservice_foreground.this.ruleEngine.saveRules(rule.type);
                            if (rule.state == 1) {
                                Tservice_foreground.this.ruleEngine.startRule(rule);
                            }
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_REM_RULE")) {
                            Bundle strS4 = intent.getExtras();
                            if (Tservice_foreground.this.debug) {
                                System.out.println("BW_RULER_PRO.BW_RULER_REM_RULE");
                            }
                            int network_id3 = strS4.getInt("network_id");
                            int rule_id3 = strS4.getInt("rule_id");
                            Tservice_foreground.this.ruleEngine.removeRule(network_id3, rule_id3);
                            if (Tservice_foreground.this.debug) {
                                System.out.println("rule id");
                            }
                            if (Tservice_foreground.this.debug) {
                                System.out.println(network_id3);
                            }
                            if (Tservice_foreground.this.debug) {
                                System.out.println(rule_id3);
                            }
                            Tservice_foreground.this.ruleEngine.removeRuleById(network_id3, rule_id3, true);
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_UPDATE_RULE")) {
                            Bundle strS5 = intent.getExtras();
                            String rule_str = strS5.getString("rule_str");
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
                            Bundle strS6 = intent.getExtras();
                            int network_id4 = strS6.getInt("network_id");
                            int rule_id4 = strS6.getInt("rule_id");
                            Tservice_foreground.this.ruleEngine.removeRule(network_id4, rule_id4);
                            Tservice_foreground.this.ruleEngine.stopRule(network_id4, rule_id4);
                            Tservice_foreground.this.sendUpdateBroadcast();
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_REM_ALL")) {
                            if (Tservice_foreground.this.debug) {
                                System.out.println("BW_RULER_PRO.BW_RULER_REM_ALL");
                            }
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
                            new Tservice_foreground().scheduleJob(context);
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_STOP_NETWORK_RULES")) {
                            Bundle strS7 = intent.getExtras();
                            int network_id5 = strS7.getInt("network_id");
                            Tservice_foreground.this.ruleEngine.removeRunning(network_id5);
                        } else if (intent.getAction().equalsIgnoreCase("android.intent.action.MY_PACKAGE_REPLACED")) {
                            stopReceiverIfPending();

                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER.APPS.FW_DO")) {
                            NetworkMonitor networkMonitor54 = Tservice_foreground.this.networkState;
                            Objects.requireNonNull(networkMonitor54);
                            int defaultNet4 = networkMonitor54.getActiveId();
                            if (defaultNet4 > 0) {
                                NetworkMonitor networkMonitor55 = Tservice_foreground.this.networkState;
                                Objects.requireNonNull(networkMonitor55);
                                if (defaultNet4 == 1 || defaultNet4 == 2) {
                                    String interfaceName = Tservice_foreground.this.networkState.getInterfaceName(defaultNet4);
                                    if (!Tservice_foreground.this.rooted || !Tservice_foreground.this.prefs.isFirewallActive(Tservice_foreground.this.runningService.getBaseContext())) {
                                        if (Tservice_foreground.this.rooted) {
                                            Tservice_foreground.this.prefs.disableOutputRules(Tservice_foreground.this.runningService.getBaseContext(), defaultNet4, interfaceName);
                                        }
                                    } else {
                                        Tservice_foreground.this.prefs.applyAppQosAsync(Tservice_foreground.this.runningService.getBaseContext(), defaultNet4, interfaceName);
                                    }
                                }
                            }
                        } else if (intent.getAction().equalsIgnoreCase("BW_RULER.APPS.FW_ENABLE")) {
                            int enable = intent.getExtras().getInt("enable");
                            Tservice_foreground.this.prefs.putPrefInt(Tservice_foreground.this.runningService.getBaseContext(), "BWR_FW_ACTIVE", enable);
                        }
                    } else {
                        this.plugState = 1;
                    }
                    Tservice_foreground.this.sendUpdateBroadcast();
                }
            };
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(this.receiver, iF, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(this.receiver, iF, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
            RuleManager ruleManager28 = this.ruleEngine;
            Objects.requireNonNull(this.constants);
            ruleManager28.createList(7);
            RuleManager ruleManager29 = this.ruleEngine;
            Objects.requireNonNull(this.constants);
            ruleManager29.createList(6);
            RuleManager ruleManager30 = this.ruleEngine;
            Objects.requireNonNull(this.constants);
            ruleManager30.createList(8);
            RuleManager ruleManager31 = this.ruleEngine;
            Objects.requireNonNull(this.constants);
            ruleManager31.createList(1);
            RuleManager ruleManager32 = this.ruleEngine;
            Objects.requireNonNull(this.constants);
            ruleManager32.createList(2);
            RuleManager ruleManager33 = this.ruleEngine;
            Objects.requireNonNull(this.constants);
            ruleManager33.createList(4);
            RuleManager ruleManager34 = this.ruleEngine;
            Objects.requireNonNull(this.constants);
            ruleManager34.createList(3);
            NetworkMonitor networkMonitor64 = this.networkState;
            Objects.requireNonNull(networkMonitor64);
            networkMonitor64.markChanged(8);
            NetworkMonitor networkMonitor65 = this.networkState;
            Objects.requireNonNull(networkMonitor65);
            networkMonitor65.markChanged(7);
            NetworkMonitor networkMonitor66 = this.networkState;
            Objects.requireNonNull(networkMonitor66);
            networkMonitor66.markChanged(1);
            NetworkMonitor networkMonitor67 = this.networkState;
            Objects.requireNonNull(networkMonitor67);
            networkMonitor67.markChanged(6);
            RuleManager ruleManager35 = this.ruleEngine;
            Objects.requireNonNull(this.constants);
            ruleManager35.refreshRules(7, false);
            RuleManager ruleManager36 = this.ruleEngine;
            Objects.requireNonNull(this.constants);
            ruleManager36.refreshRules(6, false);
            RuleManager ruleManager37 = this.ruleEngine;
            Objects.requireNonNull(this.constants);
            ruleManager37.refreshRules(1, false);
            RuleManager ruleManager38 = this.ruleEngine;
            Objects.requireNonNull(this.constants);
            ruleManager38.refreshRules(8, false);
            RuleManager ruleManager39 = this.ruleEngine;
            Objects.requireNonNull(this.constants);
            ruleManager39.refreshRules(2, false);
            RuleManager ruleManager40 = this.ruleEngine;
            Objects.requireNonNull(this.constants);
            ruleManager40.refreshRules(3, false);
            NetworkMonitor networkMonitor68 = this.networkState;
            Objects.requireNonNull(networkMonitor68);
            networkMonitor68.markChanged(1);
            NetworkMonitor networkMonitor69 = this.networkState;
            Objects.requireNonNull(networkMonitor69);
            networkMonitor69.markChanged(2);
            NetworkMonitor networkMonitor70 = this.networkState;
            Objects.requireNonNull(networkMonitor70);
            networkMonitor70.markChanged(3);
            NetworkMonitor networkMonitor71 = this.networkState;
            Objects.requireNonNull(networkMonitor71);
            int defaultNet5 = networkMonitor71.getActiveId();
            if (defaultNet5 <= 0) {
                return;
            }
            NetworkMonitor networkMonitor72 = this.networkState;
            Objects.requireNonNull(networkMonitor72);
            // Firewall rules only apply to the first two network types
            if (defaultNet5 == 1 || defaultNet5 == 2) {
                System.out.println("firewall rules ");
                String interfaceName = this.networkState.getInterfaceName(defaultNet5);
                if (!this.rooted || !this.prefs.isFirewallActive(this.runningService.getBaseContext())) {
                    if (this.rooted) {
                        this.prefs.disableOutputRules(this.runningService.getBaseContext(), defaultNet5, interfaceName);
                    }
                    return;
                }
                this.prefs.applyAppQosAsync(this.runningService.getBaseContext(), defaultNet5, interfaceName);
            }
        }
    }

    public void stopReceiverIfPending() {
        if (hasPendingJob()) {
            unregisterReceiver(receiver);
            this.jobFinished(jobParams, false);
        }
    }

    public void scheduleJob(Context context) {
        final ComponentName componentName =
                new ComponentName(context, this.getClass());

        JobInfo.Builder builder = new JobInfo.Builder(100, componentName);

        builder.setMinimumLatency(1);
        builder.setOverrideDeadline(1);

        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        scheduler.schedule(builder.build());

    }

    @Override
    public boolean onStartJob(JobParameters params) {
        jobParams = params;
        initialize();
        return true;
    }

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
