package app.core;

public abstract class ItemIdsExtra {
    public static int itemIdExtraA = 2131558400;
}
