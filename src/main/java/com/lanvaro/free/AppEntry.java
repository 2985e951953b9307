/*
 * A plain mutable record with public fields and no behavior.
 */
package com.lanvaro.free;

import android.graphics.drawable.Drawable;

public class AppEntry {

	public String label;

	public Drawable icon;

	public String packageName;

	// the app's uid
	public int speed;
}
