/*
 * The one public field is set by DialogFactory.build on every call, so a reused holder keeps only
 * the latest root.
 */
package com.lanvaro.free;

import android.view.View;

/** Receives the root view of a dialog built by DialogFactory, so callers can find its views. */
public class DialogHolder {
    public View root;
}
