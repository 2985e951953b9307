/*
 * Starts the main activity once and checks its first state: the mobile access network is shown as
 * connected with a zero rule count, and setup has already started Tservice.
 */
package com.lanvaro.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.core.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void opensOnMobileNetworkAndAsksForTheService() {
        BWR_main main = Robolectric.buildActivity(BWR_main.class).setup().get();
        assertEquals("Mobile Access Connection", ((TextView) main.findViewById(ViewIds.networkLabel)).getText().toString());
        assertTrue(((TextView) main.findViewById(ViewIds.connectionStatus)).getText().toString().startsWith("Connected"));
        assertEquals("0 built-in Rules", ((TextView) main.findViewById(ViewIds.ruleCountLabel)).getText().toString());
        // Robolectric records the services the activity starts, so the next one must be Tservice;
        // starting it is part of setup, not of a later user action.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(Tservice.class.getName(), started.getComponent().getClassName());
    }
}
