/*
 * Shared Robolectric setup for the UI tests. Before each test, a ProviderServer is started from
 * stubs/provider.properties and IPChecker is pointed at its url, so sign-in and profile downloads
 * go to it. Helpers launch AppActivity with the package's launch intent, drain the main looper
 * after each tap, and find screens, menu rows and list rows the way a user would. A test must call
 * launch before any helper that reads activity.
 */
package com.bratalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bratalor.adapter.NavDrawerListAdapter;
import com.bratalor.service.IPChecker;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import provider.ProviderServer;

/**
 * Starts the provider stand-in and the app as the launcher does, and taps through its screens.
 */
public abstract class AppTestBase {
    protected ProviderServer provider;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startProvider() throws Exception {
        provider = new ProviderServer("stubs/provider.properties", 0);
        // IPChecker builds each request's URL from SURL_BASE at call time, so changing it here
        // before launch is enough.
        IPChecker.setProvider(provider.url());
        // AsyncTasks run their background part at once; their results still go through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopProvider() {
        provider.stop();
    }

    protected static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        // Runs every task queued on the paused main looper, including the results that AsyncTasks
        // post back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected AppActivity launch() {
        // The launcher's intent carries action MAIN, so onShortcut finds no shortcut action in it.
        Intent intent = context().getPackageManager().getLaunchIntentForPackage("com.bratalor");
        // setup drives the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        activity = controller.get();
        // Drains whatever onCreate posted before a test inspects the screen.
        idle();
        return activity;
    }

    protected Fragment shown() {
        // The fragment now in the content frame, which is how tests tell which screen displayView
        // chose.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameContent);
    }

    protected void signIn(String user, String password) {
        ((EditText) activity.findViewById(R.id.editUsername)).setText(user);
        ((EditText) activity.findViewById(R.id.editPasswd)).setText(password);
        activity.findViewById(R.id.buttonSignIn).performClick();
        // Idling delivers any result posted by the tap, such as the sign-in answer.
        idle();
    }

    /** Taps the side menu's row with that title; false when the menu has none. */
    protected boolean tapMenu(String title) {
        ListView menu = (ListView) activity.findViewById(R.id.list_slidermenu);
        NavDrawerListAdapter items = (NavDrawerListAdapter) menu.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).getTitle().equals(title)) {
                menu.performItemClick(null, i, i);
                idle();
                return true;
            }
        }
        return false;
    }

    protected void tapRow(int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // Builds the row's view first, so the click carries a view as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    protected String buttonText(int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }
}
