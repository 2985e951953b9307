// Stand-in for the Mobile Ads LoadAdError: the error a failed ad load reports; a() is its code (2 network error, 3 no fill).
package y0;

public final class m_2 extends b_2 {
    public m_2(int code, String message) {
        super(code, message);
    }
}
