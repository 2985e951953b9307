// Stand-in for the Mobile Ads RewardItem: a() the amount, b() the type.
package R0;

public final class b_2 {
    private final int amount;
    private final String type;

    public b_2(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int a() {
        return amount;
    }

    public String b() {
        return type;
    }
}
