// Stand-in for the Mobile Ads AdError: an error code and message.
package y0;

public class b_2 {
    private final int code;
    private final String message;

    public b_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    @Override
    public String toString() {
        return "AdError code " + code + ": " + message;
    }
}
