package com.bratalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratalor.fragments.LoginFragment;
import com.bratalor.fragments.ProtocolsFragment;
import com.bratalor.fragments.ServersFragment;
import com.bratalor.openvpn.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest extends AppTestBase {

    private List<String> rows(int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.textItemProto))).getText().toString());
        }
        return texts;
    }

    @Test
    public void signInShowsTheUserAndTheServers() {
        launch();
        signIn("alice", "wonderland");
        assertTrue(shown() instanceof ServersFragment);
        assertEquals("alice", ((TextView) activity.findViewById(R.id.logged_user_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_logged).getVisibility());
        assertTrue(tapMenu("Logout"));
        signIn("bob", "builder");
        assertEquals(List.of("Amsterdam", "New York", "Tokyo"), rows(R.id.listLocation));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        launch();
        signIn("alice", "builder");
        assertEquals(activity.getString(R.string.invalid_credential), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof LoginFragment);
        assertTrue(activity.findViewById(R.id.buttonSignIn).isEnabled());

        // The screen closes while the provider is still answering.
        List<Runnable> checks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(checks::add);
        signIn("alice", "builder");
        controller.pause().stop().destroy();
        checks.forEach(Runnable::run);
        idle();
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        launch();
        signIn("alice", "");
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(shown() instanceof LoginFragment);
    }

    @Test
    public void rememberedCredentialsFillTheFormAndAutoConnect() {
        launch();
        activity.findViewById(R.id.checkSaveMe).performClick();
        signIn("bob", "builder");
        controller.pause().stop().destroy();

        launch();
        assertEquals("bob", ((EditText) activity.findViewById(R.id.editUsername)).getText().toString());
        assertEquals("builder", ((EditText) activity.findViewById(R.id.editPasswd)).getText().toString());
        assertTrue(shown() instanceof LoginFragment);
        ConfigManager.getInstance(activity).setPrefBool("autoConnect", true);
        controller.pause().stop().destroy();

        launch();
        assertTrue(shown() instanceof ServersFragment);
    }

    @Test
    public void aLocationListsItsPortsAndProtocols() {
        launch();
        signIn("alice", "wonderland");
        tapRow(R.id.listLocation, 1);
        assertTrue(shown() instanceof ProtocolsFragment);
        List<String> protos = rows(R.id.listProto);
        protos.sort(null);
        assertEquals(List.of("1194 tcp", "1194 udp", "53 udp"), protos);

        activity.onBackPressed();
        idle();
        tapRow(R.id.listLocation, 0);
        assertTrue(rows(R.id.listProto).contains("Stealth"));
    }
}
