package app.core;

public abstract class ItemIds {
    public static int itemIdA = 2131492892;
    public static int itemIdB = 2131492893;
    public static int itemIdC = 2131492894;
    public static int itemIdD = 2131492898;
    public static int itemIdE = 2131492899;
    public static int itemIdF = 2131492900;
    public static int itemIdG = 2131492902;
    public static int itemIdH = 2131492903;
    public static int itemIdI = 2131492965;
    public static int itemIdJ = 2131492973;
    public static int itemIdK = 2131492995;
}
