// Stand-in for the Mobile Ads RewardedAdLoadCallback: b(ad) when an ad loaded, a(error) when the load failed.
package R0;

public abstract class d_2 {
    public void a(y0.m_2 loadAdError) {
    }

    public void b(Object ad) {
    }
}
