/*
 * Static int ids: one is a fixed literal and one comes from R.menu.
 */
package app.core;

import com.lanvaro.free.R;

public abstract class MenuIds {
    public static int menuIdA = 2131558400;

    public static int main = R.menu.main;
}
