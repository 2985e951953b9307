/*
 * Layout resource ids as static fields in two groups: layoutIdA to layoutIdK hold literal numbers,
 * while the named fields read the generated R.layout constants for each screen, dialog,
 * notification and spinner row.
 */
package app.core;

import com.lanvaro.free.R;

public abstract class LayoutIds {
    /**
     * None of these literals is derived from R, so they keep exactly these values whatever ids the
     * resource build assigns.
     */
    public static int layoutIdA = 2131492892;
    public static int layoutIdB = 2131492893;
    public static int layoutIdC = 2131492894;
    public static int layoutIdD = 2131492898;
    public static int layoutIdE = 2131492899;
    public static int layoutIdF = 2131492900;
    public static int layoutIdG = 2131492902;
    public static int layoutIdH = 2131492903;
    public static int layoutIdI = 2131492965;
    public static int layoutIdJ = 2131492973;
    public static int layoutIdK = 2131492995;

    /**
     * Set from R once, when LayoutIds is first loaded; like the literals above they are non-final
     * and can be reassigned.
     */
    public static int aboutDialog = R.layout.dialog_about;
    public static int appsActivity = R.layout.apps_activity;
    public static int confirmDialog = R.layout.dialog_confirm;
    public static int infoDialog = R.layout.dialog_info;
    public static int main = R.layout.main;
    public static int messageDialog = R.layout.dialog_message;
    public static int notificationLayout = R.layout.notification_layout;
    public static int optionsDialog = R.layout.dialog_options;
    public static int proDialog = R.layout.dialog_pro;
    public static int removeRulesDialog = R.layout.dialog_remove_rules;
    public static int ruleActivity = R.layout.rule_activity;
    public static int spinnerItem = R.layout.spinner_item;
    public static int unlockDialog = R.layout.dialog_unlock;
    public static int watchDialog = R.layout.dialog_watch;
}
