/*
 * Static tables of attribute ids grouped into int arrays, plus index fields that name positions
 * inside some of those arrays, so a value read against an array can be found by field name instead
 * of a bare number.
 */
package app.attrs;

public abstract class StyleableAttributes {

    // indices into stateListAttrs
    public static int stateListDither;
    /**
     * stateListDither relies on the default 0, so the six fields cover positions 0 to 5 of the
     * six-entry stateListAttrs.
     */
    public static int stateListVisible = 1;
    public static int stateListVariablePadding = 2;
    public static int stateListConstantSize = 3;
    public static int stateListEnterFadeDuration = 4;
    public static int stateListExitFadeDuration = 5;

    // indices into itemAttrs
    public static int itemId;
    public static int itemDrawable = 1;

    // indices into transitionAttrs
    public static int transitionDrawable;
    public static int transitionToId = 1;
    public static int transitionFromId = 2;
    public static int transitionReversible = 3;

    /**
     * Values in every array are in ascending numeric order; adding one means inserting it by value
     * and shifting any index field that points past it.
     */
    public static int[] stateListAttrs = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    public static int[] itemAttrs = {16842960, 16843161};

    public static int[] transitionAttrs = {16843161, 16843849, 16843850, 16843851};

    public static int[] colorItemAttrs = {16843173, 16843551, 16844359, 2130968619, 2130969042};

    public static int[] fontProviderAttrs = {2130968952, 2130968953, 2130968954, 2130968955, 2130968956,
            2130968957, 2130968958};

    public static int[] fontAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968950, 2130968959,
            2130968960, 2130968961, 2130969487};

    public static int[] gradientAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051};

    public static int[] gradientItemAttrs = {16843173, 16844052};

    /**
     * Holds the same six values in the same order as stateListAttrs, so the stateList index fields
     * give matching positions here too.
     */
    public static int[] drawableStateListAttrs = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    public static int[] stateListItemAttrs = {16843161};
}
