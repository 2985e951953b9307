/*
 * A mutable data object with public fields and no methods; every field starts at 0, or null for
 * ruleName, until it is set.
 */
package com.lanvaro.free;

/**
 * One rule of a network: the keys that saveList writes (i, n, d, u, fd, nt, a, r, e, rn, fs, wt,
 * sv), plus startTime and baseline, kept in memory only.
 */
public class FirewallRule {
    public int ruleId;
    public int type;
    public int downLimit;
    public int upLimit;
    public int fallbackDown;
    public int notifyType;
    public long quota;
    public long lastUsed;
    public int state;
    public String ruleName;
    public int repeat;
    public int warnEnabled;
    public int priority;
    public long startTime;
    public long baseline;
}
