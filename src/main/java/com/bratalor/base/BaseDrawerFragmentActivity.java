/*
 * Base for screens that have the side menu. onCreate sets up a custom action bar, and the
 * subclass's setContentView call creates the SideMenuDrawer and makes this activity its listener.
 * Drawer taps then arrive at onItemClick and the login header at onLoginClick. Both route to
 * displayView, which swaps a fragment into frameContent, starts another activity, or calls the
 * subclass's onSignOut. onPostCreate, onResume, onOptionsItemSelected and onConfigurationChanged
 * all use the drawer field, so a subclass must set its content view in onCreate.
 */
package com.bratalor.base;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.bratalor.R;
import com.bratalor.SettingsActivity;
import com.bratalor.SideMenuDrawer;
import com.bratalor.WebViewActivity;
import com.bratalor.fragments.LoginFragment;
import com.bratalor.fragments.ProtocolsFragment;
import com.bratalor.fragments.ServersFragment;
import com.bratalor.fragments.VPNStatusFragment;
import com.bratalor.interfaces.SideDrawerListener;
import com.bratalor.service.IPChecker;

public abstract class BaseDrawerFragmentActivity extends BaseActivity implements SideDrawerListener {


    protected SideMenuDrawer _drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before the content view is set, which is why they come
        // ahead of any subclass layout.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setCustomView(R.layout.actionbar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // The drawer is created here rather than in onCreate because SideMenuDrawer finds
        // drawer_layout and its list in the inflated layout.
        _drawer = new SideMenuDrawer(this);
        _drawer.setDrawerListener(this);

        getActionBar().setDisplayHomeAsUpEnabled(false);
        // The custom bar's drawer indicator opens and closes the left drawer directly.
        LinearLayout btnIndicator = (LinearLayout)findViewById(R.id.drawer_indicator);
        btnIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _drawer.toggleDrawer(Gravity.LEFT);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets first chance at the menu item, such as the home button.
        if (_drawer.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //abstract functions
    public abstract void onSignOut();

    public boolean displayView(int id){
        return displayView(id, true);
    }

    /**
     * Always returns true, which makes the drawer mark the tapped row as selected. Unknown IDs do
     * nothing but still close the drawer. A fragment already present under its tag is reused
     * instead of creating a new one.
     */
    public boolean displayView(int id, boolean animate) {
        // update the main content by replacing fragments
        Fragment fragment = null;
        switch (id) {
            case SideMenuDrawer.HOME:
                fragment = getSupportFragmentManager().findFragmentByTag("Home");
                displayFragment(fragment, "Home", animate);
                break;
            case SideMenuDrawer.SERVERS:
                fragment = getSupportFragmentManager().findFragmentByTag("Servers");
                if(fragment==null)
                    fragment = new ServersFragment();
                // Servers and Protocols stack on top of the current screen, so Back returns to it.
                // VPNStatus and Login below clear the stack and become the root.
                displayFragment(fragment, "Servers", true, animate);
                break;
            case SideMenuDrawer.PROTOCOLS:
                fragment = getSupportFragmentManager().findFragmentByTag("Protocols");
                if(fragment==null)
                    fragment = new ProtocolsFragment();
                displayFragment(fragment, "Protocols", true, animate);
                break;
            case SideMenuDrawer.WEBPANEL:
                Intent intent = new Intent(this, WebViewActivity.class);
                Bundle b = new Bundle();
                // Only the url extra is set, so WebViewActivity hides its title row.
                b.putString("url", IPChecker.SURL_PANEL);
                intent.putExtras(b);
                startActivity(intent);
                break;
            case SideMenuDrawer.VPNSTATUS:
                fragment = getSupportFragmentManager().findFragmentByTag("VPNStatus");
                if(fragment==null)
                    fragment = new VPNStatusFragment();
                displayFragment(fragment, "VPNStatus", false, animate);
                break;

            case SideMenuDrawer.SETTINGS:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;

            case SideMenuDrawer.SHARE_APP:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Marks the share target so it is cleared from this task when the task is reset
                // from the launcher.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                String strMessage = "Hey, I like to share you Tunnelo App Download link " + "https://downloads.example/client/index.php?rp=/download/category/7/VPN-Client-.html";
                intent.putExtra(Intent.EXTRA_SUBJECT, strMessage);
                intent.putExtra(Intent.EXTRA_TEXT, "https://downloads.example/client/index.php?rp=/download/category/7/VPN-Client-.html");
                startActivityForResult(Intent.createChooser(intent, "Share " + "Tunnelo App link!"), 12016);
                break;

            case SideMenuDrawer.LOGIN:
                fragment = getSupportFragmentManager().findFragmentByTag("Login");
                if(fragment==null)
                    fragment = new LoginFragment();
                displayFragment(fragment, "Login", false, animate);
                break;

            case SideMenuDrawer.LOGOUT:
                // Sign-out handling belongs to the subclass.
                onSignOut();
                break;

            default:
                break;
        }
        // close the drawer
        _drawer.closeDrawer(Gravity.LEFT);

        return true;
    }

    /**
     * Shorthand that never adds to the back stack, so the shown fragment replaces everything.
     */
    public void displayFragment(Fragment fragment, String tag, boolean animate) {
        displayFragment(fragment, tag, false, animate);
    }

    public void displayFragment(Fragment fragment, String tag, Boolean allowBack, boolean animate) {
        FragmentManager fm = getSupportFragmentManager();

        // popBackStack only queues a pop, so the count stays the same while the loop runs and one
        // pop is queued per existing entry. With three entries, three pops are queued and run
        // ahead of the replace committed below.
        if (!allowBack) {
            for(int i=0; i<fm.getBackStackEntryCount(); ++i) {
                fm.popBackStack();
            }
        }
        FragmentTransaction ft = fm.beginTransaction();

        if (animate) {
            // The four animations cover enter and exit, plus the reverse pair used when popping
            // back.
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
        }
        ft.replace(R.id.frameContent, fragment, tag);
        if (allowBack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle syncs after the activity's state is restored, so its indicator matches
        // whether the drawer is open.
        _drawer.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        _drawer.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onItemClick(int id) {
        return displayView(id);
    }

    @Override
    public boolean onLoginClick() {
        return displayView(SideMenuDrawer.LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 12016:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the drawer on each return, so login changes made in other screens show in its
        // header and items.
        _drawer.update();
    }
}
