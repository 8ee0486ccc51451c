/*
 * Checks that a boot broadcast starts AppActivity only while the launch-on-boot setting is on,
 * switching that setting through SettingsActivity's checkbox as a user would.
 */
package com.bratalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void bootStartsTheAppOnlyWithTheSettingOn() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The first click is expected to turn the setting on and the second to turn it off,
        // matching the loop's true-then-false order.
        for (boolean on : new boolean[] {true, false}) {
            settings.get().findViewById(R.id.checkAutoLaunch).performClick();
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            // BootReceiver runs on the main looper, so the looper is drained before the started
            // activity is read.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity also removes the intent it returns, so the off round cannot
            // see the on round's start.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (on)
                assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
            else
                assertNull(started);
        }
    }
}
