package app.core;

public abstract class DrawableIds {
    public static int drawableIdA = 2131230820;

    public  static int drawableIdB = 2131230823;

    public static int drawableIdC = 2131230825;

    public static int drawableIdD = 2131230827;
    public static int drawableIdE = 2131230838;

    public static int drawableIdF = 2131230886;
    public static int drawableIdG = 2131230932;
}
