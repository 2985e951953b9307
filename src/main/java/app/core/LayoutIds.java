package app.core;

import com.lanvaro.free.R;

public abstract class LayoutIds {
    public static int layoutIdA = 2130903040;

    public static int layoutIdB = 2130903041;

    public static int layoutIdC = 2130903042;
    public static int layoutIdD = 2130903043;

    public static int modes = R.array.modes;
    public static int quotaUnits = R.array.quotaUnits;
    public static int rateModes = R.array.rateModes;
    public static int speedUnits = R.array.speedUnits;
}
