// Stand-in for the Mobile Ads OnUserEarnedRewardListener: a(reward) when the user earned the reward.
package y0;

public interface p_2 {
    void a(R0.b_2 rewardItem);
}
