/*
 * A mutable box for one long; whoever holds the reference can read or change the value.
 */
package com.lanvaro.free;

public class TimeHolder {

	public long value;
}
