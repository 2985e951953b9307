/*
 * Drawable resource ids as static fields: the first group holds literal numbers, while the second
 * reads the generated R constants, so those follow whatever ids the resource build assigns and the
 * literals stay as written.
 */
package app.core;

import com.lanvaro.free.R;

public abstract class DrawableIds {
    public static int drawableIdA = 2131230820;

    public  static int drawableIdB = 2131230823;

    public static int drawableIdC = 2131230825;

    public static int drawableIdD = 2131230827;
    public static int drawableIdE = 2131230838;

    public static int drawableIdF = 2131230886;
    public static int drawableIdG = 2131230932;

    /**
     * Read once, when DrawableIds is first loaded; like the literals these fields are non-final
     * and can be reassigned.
     */
    public static int appIcon = R.drawable.app_icon;
    public static int notificationIcon = R.drawable.notification_icon;
    public static int rowBackground = R.drawable.row_background;
    public static int ruleCheckbox = R.drawable.rule_checkbox;
    public static int ruleNumberBackground = R.drawable.rule_number_background;
    public static int ruleRowBackground = R.drawable.rule_row_background;
    public static int tabNormal = R.drawable.tab_normal;
    public static int tabSelected = R.drawable.tab_selected;
}
