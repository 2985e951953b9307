/*
 * Static int ids: four are fixed literals and four are read from the generated R.array class, and
 * none are final, so any code may reassign them.
 */
package app.core;

import com.lanvaro.free.R;

public abstract class ArrayIds {
    public static int arrayIdA = 2130903040;

    public static int arrayIdB = 2130903041;

    public static int arrayIdC = 2130903042;
    public static int arrayIdD = 2130903043;

    public static int modes = R.array.modes;
    public static int quotaUnits = R.array.quotaUnits;
    public static int rateModes = R.array.rateModes;
    public static int speedUnits = R.array.speedUnits;
}
