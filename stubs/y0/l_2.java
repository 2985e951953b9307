// Stand-in for the Mobile Ads FullScreenContentCallback: a clicked, b dismissed, c failed to show, d impression, e showed.
package y0;

public abstract class l_2 {
    public void a() {
    }

    public void b() {
    }

    public void c(b_2 adError) {
    }

    public void d() {
    }

    public void e() {
    }
}
