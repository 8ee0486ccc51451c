/*
 * Tests the side menu and its header: which screen shows at start and after sign-out, which menu
 * rows exist before and after sign-in, and what Client Area, Share and Settings open. Each test
 * launches AppActivity through AppTestBase and reads the intents it starts from Robolectric's
 * shadows rather than following them. Where a target activity's content is checked, the test
 * builds that activity by hand.
 */
package com.bratalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.bratalor.fragments.LoginFragment;
import com.bratalor.fragments.ServersFragment;
import com.bratalor.service.IPChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTestBase {

    @Test
    public void startShowsSignInAndTheHeaderOpensIt() {
        launch();
        assertTrue(shown() instanceof LoginFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_not_logged).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_logged).getVisibility());

        // changeServer opens the server list even while signed out, so the header tap below can be
        // seen to move back to sign-in.
        activity.changeServer();
        idle();
        assertTrue(shown() instanceof ServersFragment);
        activity.findViewById(R.id.layout_not_logged).performClick();
        idle();
        assertTrue(shown() instanceof LoginFragment);
    }

    @Test
    public void clientAreaOpensThePanelPage() {
        launch();
        tapMenu("Client Area");
        // The menu only starts the activity; Robolectric records the intent instead of launching
        // it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the recorded intent, so the web view gets whatever extras the menu put into
        // it.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(IPChecker.SURL_PANEL, shadowOf((WebView) web.findViewById(R.id.mywebview)).getLastLoadedUrl());
        // SURL_PANEL is derived in setProvider, so it follows the address set in startProvider.
        assertTrue(IPChecker.SURL_PANEL.startsWith(provider.url()));
        assertEquals(View.GONE, web.findViewById(R.id.TitleLayout).getVisibility());
    }

    @Test
    public void shareOpensAChooser() {
        launch();
        tapMenu("Share this App");
        // Share is started for a result, so its intent is read from the for-result queue.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the start of the link is checked, so the rest of the shared text can change freely.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://downloads.example/"));
    }

    @Test
    public void settingsAreSavedAnnouncedAndShownAgain() {
        launch();
        tapMenu("Settings");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        ((CheckBox) settings.get().findViewById(R.id.checkKillInternet)).performClick();

        // The settings broadcast is expected to be the first one recorded in this test.
        Intent announced = shadowOf(context()).getBroadcastIntents().get(0);
        assertEquals("com.bratalor.settings_changed", announced.getAction());
        assertEquals("killInternet", announced.getStringExtra("tag"));
        // Fully destroyed so that the next build reads the saved preferences rather than reusing
        // this instance.
        settings.pause().stop().destroy();

        // Restored after a rotation, the screen holds its settings once.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, intent).setup().recreate().get();
        // A single child means recreation did not add the settings content a second time.
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.frameContent)).getChildCount());
        assertTrue(((CheckBox) again.findViewById(R.id.checkKillInternet)).isChecked());
        // Only the clicked setting changed; autoConnect stays unchecked.
        assertFalse(((CheckBox) again.findViewById(R.id.checkAutoConnect)).isChecked());
    }

    @Test
    public void logoutBringsSignInBack() {
        launch();
        // Before sign-in the menu has no Logout row, so tapMenu finds nothing.
        assertFalse(tapMenu("Logout"));
        signIn("alice", "wonderland");
        assertTrue(tapMenu("Logout"));
        assertTrue(shown() instanceof LoginFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_not_logged).getVisibility());
        // After sign-out the menu is rebuilt without Logout again.
        assertFalse(tapMenu("Logout"));
    }
}
