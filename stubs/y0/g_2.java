// Stand-in for the Mobile Ads AdRequest, built by new g_2.a_2().g().
package y0;

public final class g_2 {
    private g_2() {
    }

    public static final class a_2 {
        public g_2 g() {
            return new g_2();
        }
    }
}
