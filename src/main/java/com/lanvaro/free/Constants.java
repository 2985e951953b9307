/*
 * These are instance fields, not static, so a Constants object is needed to read them;
 * valid_sources_not_all is 2+4+8+16 = 30.
 */
package com.lanvaro.free;

/**
 * Network constants: DEFAULT is the network a new rule starts from, valid_sources_not_all has a
 * bit set per non-tethering network id (1 to 4).
 */
public class Constants {
    public final int DEFAULT = 1;
    public final int valid_sources_not_all = (1 << 1) | (1 << 2) | (1 << 3) | (1 << 4);
}
