/*
 * Runs the Screen test through JUnit from a plain main method, so the app can be started from a
 * command line and the process exits with the test's outcome. Screen builds the activity up to its
 * resumed state. It then drains the application's queue of started-service intents, creating each
 * service class once and delivering every intent to it. Finally it idles the main looper so posted
 * work runs, and prints the three labels.
 */
package com.lanvaro.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.core.ViewIds;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app in Robolectric, its host here, doing the host's part and no more: it creates
 * BWR_main, starts the services the activity asked for (Robolectric does not), lets the main
 * looper run and prints what the main screen shows.
 */
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Screen.class);
        // Each failure's full stack trace goes to stderr. The exit status is 0 only when every
        // test passed, so a calling script can check it.
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void show() throws Exception {
            BWR_main main = Robolectric.buildActivity(BWR_main.class).setup().get();
            Map<String, ServiceController<? extends Service>> services = new HashMap<>();
            Intent started;
            // getNextStartedService removes the intent it returns. Services started while others
            // are created or started join the same queue, and the loop handles them until the
            // queue is empty.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                String name = started.getComponent().getClassName();
                // A service asked for twice is created only once. Later intents go to the existing
                // controller as further start commands.
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create());
                    System.out.println("Service started: " + name);
                }
                // The start id is the number of distinct services so far, not a count of intents.
                // For example, every intent after the second service appears gets 2.
                services.get(name).withIntent(started).startCommand(0, services.size());
            }
            // Runs whatever the activity or services posted to the main looper, so the labels hold
            // their settled text when read.
            shadowOf(Looper.getMainLooper()).idle();
            // The cast assumes each id names a TextView in the activity. If the view is missing,
            // findViewById gives null and getText throws NullPointerException.
            for (int id : new int[] {ViewIds.networkLabel, ViewIds.connectionStatus, ViewIds.ruleCountLabel})
                System.out.println(((TextView) main.findViewById(id)).getText());
        }
    }
}
