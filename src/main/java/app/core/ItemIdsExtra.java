package app.core;

import com.lanvaro.free.R;

public abstract class ItemIdsExtra {
    public static int itemIdExtraA = 2131558400;

    public static int main = R.menu.main;
}
