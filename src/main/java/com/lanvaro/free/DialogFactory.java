/*
 * Every factory method funnels into the three-argument build, which stores the root in the holder
 * before it creates the dialog; callers then look up buttons through holder.root and call show
 * themselves. The titled variants differ only in their layout id, so each of those layouts must
 * contain dialogTitle and dialogMessage views.
 */
package com.lanvaro.free;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.LayoutIds;
import app.core.ViewIds;

/**
 * Builds the app's dialogs on their own layouts. Each method inflates its layout, fills in the
 * title and message where it takes them, keeps the root view in the holder so the caller can find
 * the buttons, and returns the dialog without showing it.
 */
public class DialogFactory {

    /**
     * Overwrites any earlier root, so one holder shared by two dialogs only reaches the latest
     * one; the same View goes to setView, so lookups on holder.root find the views the dialog
     * displays.
     */
    static AlertDialog build(Context context, DialogHolder holder, View root) {
        holder.root = root;
        return new AlertDialog.Builder(context).setView(root).create();
    }

    /**
     * Used by the titled dialogs; if the layout lacks either TextView, findViewById returns null
     * and the setText call throws NullPointerException.
     */
    static AlertDialog build(Context context, LayoutInflater inflater, DialogHolder holder, int layout, String title, String message, ViewGroup parent) {
        // With attachToRoot false the parent only supplies layout params, and the view is not
        // added to it because the dialog will own it.
        View root = inflater.inflate(layout, parent, false);
        ((TextView) root.findViewById(ViewIds.dialogTitle)).setText(title);
        ((TextView) root.findViewById(ViewIds.dialogMessage)).setText(message);
        return build(context, holder, root);
    }

    /** dialogOkButton, dialogCancelButton. */
    public static AlertDialog createMessageDialog(Context context, LayoutInflater inflater, DialogHolder holder, String title, String message, ViewGroup parent) {
        return build(context, inflater, holder, LayoutIds.messageDialog, title, message, parent);
    }

    /** watchButton, watcherEditButton, resetButton, removeRuleButton, watcherCancelButton. */
    public static AlertDialog createWatchDialog(Context context, LayoutInflater inflater, DialogHolder holder, String title, String message, ViewGroup parent) {
        return build(context, inflater, holder, LayoutIds.watchDialog, title, message, parent);
    }

    /** yesButton, noButton. */
    public static AlertDialog create(Context context, LayoutInflater inflater, DialogHolder holder, String title, String message, ViewGroup parent) {
        return build(context, inflater, holder, LayoutIds.confirmDialog, title, message, parent);
    }

    /** dialogOkButton, dialogExtraButton. */
    public static AlertDialog createInfoDialog(Context context, LayoutInflater inflater, DialogHolder holder, String title, String message, ViewGroup parent) {
        return build(context, inflater, holder, LayoutIds.infoDialog, title, message, parent);
    }

    /** dialogPositiveButton, dialogNegativeButton, dialogNeutralButton, dialogOptionButton, dialogCancelButton. */
    public static AlertDialog createDialog(Context context, LayoutInflater inflater, DialogHolder holder, String title, String message, ViewGroup parent) {
        return build(context, inflater, holder, LayoutIds.optionsDialog, title, message, parent);
    }

    /** The seven about*Text views and dialogOkButton. */
    public static AlertDialog createAboutDialog(Context context, LayoutInflater inflater, DialogHolder holder, ViewGroup parent) {
        // The about layout is used as it is, with no title or message set.
        return build(context, holder, inflater.inflate(LayoutIds.aboutDialog, parent, false));
    }

    /** The removeOptions group, removeWarning (hidden), removeOkButton, removeCancelButton. The last argument is the caller's activity again. */
    public static AlertDialog createRemoveRulesDialog(Context context, LayoutInflater inflater, DialogHolder holder, Context owner) {
        // Inflated without a parent, so the layout root's own layout_ attributes are not applied;
        // the dialog hosts the view through setView.
        return build(context, holder, inflater.inflate(LayoutIds.removeRulesDialog, null));
    }

    /** proMessageText, rootStateText, the planGroup options, freeTrialButton, startSubButton. The last argument is the caller's activity again. */
    public static AlertDialog createProDialog(Context context, LayoutInflater inflater, DialogHolder holder, Context owner) {
        return build(context, holder, inflater.inflate(LayoutIds.proDialog, null));
    }

    /** The unlockGroup options, statusText and progressIndicator (both hidden), positiveButton, negativeButton. The last argument is the caller's activity again. */
    public static AlertDialog createUnlockDialog(Context context, LayoutInflater inflater, DialogHolder holder, Context owner) {
        return build(context, holder, inflater.inflate(LayoutIds.unlockDialog, null));
    }
}
