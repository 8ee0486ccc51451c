/*
 * Wraps a DrawerLayout, its ListView and an ActionBarDrawerToggle behind one object. A subclass
 * calls createMenuDrawer first to bind the layout and list, then attachDrawer, which records the
 * activity, shows the login header, fills the list from getNavItems and installs the toggle. List
 * taps and the not-logged-in header become calls on the SideDrawerListener. The activity must
 * forward post-create, configuration and options-menu events to the toggle methods at the bottom.
 */
package com.bratalor.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratalor.R;
import com.bratalor.adapter.NavDrawerListAdapter;
import com.bratalor.interfaces.SideDrawerListener;
import com.bratalor.model.NavDrawerItem;
import com.bratalor.openvpn.ConfigManager;

import java.util.ArrayList;

public abstract class BaseSideMenuDrawer implements AdapterView.OnItemClickListener, View.OnClickListener {
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Icon resource handed to the toggle in attachDrawer.
     */
    int drawerImageRes;

    // slide menu items
    private ArrayList<NavDrawerItem> navDrawerItems;
    private NavDrawerListAdapter adapter;

    private LinearLayout layout_loggedin;
    private LinearLayout layout_not_logged;
    private TextView logged_user_name;
    private SideDrawerListener _listener;
    private Activity _currentActivity;

    protected abstract ArrayList<NavDrawerItem> getNavItems();

    /**
     * Only stores the layout and list. The toggle and adapter don't exist until attachDrawer runs,
     * so syncState, update and onOptionsItemSelected need attachDrawer to have run first.
     */
    protected void createMenuDrawer(DrawerLayout drawerLayout, int list_ID, int DrawerImageRes) {
        this.mDrawerLayout = drawerLayout;
        this.drawerImageRes = DrawerImageRes;

        mDrawerList = (ListView) drawerLayout.findViewById(list_ID);
        mDrawerList.setOnItemClickListener(this);
    }

    public void attachDrawer(Activity activity) {
        // Set first because renderUserInfo and getNavItems reach the activity through getActivity.
        _currentActivity = activity;

        layout_loggedin = (LinearLayout) mDrawerLayout.findViewById(R.id.layout_logged);
        layout_not_logged = (LinearLayout) mDrawerLayout.findViewById(R.id.layout_not_logged);
        // Both headers start hidden, and renderUserInfo then shows exactly one of them.
        layout_loggedin.setVisibility(View.GONE);
        layout_not_logged.setVisibility(View.GONE);

        logged_user_name = (TextView) mDrawerLayout.findViewById(R.id.logged_user_name);

        layout_not_logged.setOnClickListener(this);

        // show the login state
        renderUserInfo();

        // setting the nav drawer list adapter
        navDrawerItems = getNavItems();
        adapter = new NavDrawerListAdapter(activity, navDrawerItems);
        mDrawerList.setAdapter(adapter);

        mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout,
                drawerImageRes,
                0,
                0){

            public void onDrawerClosed(View view) {
            }

            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                // When the home button is pressed while the right-hand drawer is open, that drawer
                // is closed before the toggle handles the press.
                if (item != null
                        && item.getItemId() == android.R.id.home
                        && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                }

                return super.onOptionsItemSelected(item);
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private void renderUserInfo() {
        ConfigManager.getInstance(getActivity());

        // A logged-in user sees the header with their name. Otherwise the not-logged header shows,
        // and its click leads to the login screen.
        if (ConfigManager.isLoginned) {
            logged_user_name.setText(ConfigManager.activeUserName);
            layout_loggedin.setVisibility(View.VISIBLE);
            layout_not_logged.setVisibility(View.GONE);
        }
        else {
            layout_loggedin.setVisibility(View.GONE);
            layout_not_logged.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from the activity's onResume, so a login or logout made elsewhere changes both the
     * header and the Logout entry.
     */
    public void update() {
        renderUserInfo();

        // setting the nav drawer list adapter
        navDrawerItems = getNavItems();
        adapter.setDrawerItems(navDrawerItems);
    }

    public void setSelection(int position) {
        _listener.onItemClick(position);
    }

    public void setDrawerListener(SideDrawerListener listener) {
        _listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (_listener != null) {
            // Positions map to IDs through the list last built. Logged out, the list is Client
            // Area, Share this App, Settings, so position 2 gives ID 6 (SETTINGS).
            int itemId = navDrawerItems.get(position).getID();
            if (_listener.onItemClick(itemId)) {
                mDrawerList.setSelection(position);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the not-logged header is registered with this listener.
        if (v.equals(layout_not_logged) && _currentActivity != null) {
            _listener.onLoginClick();
        }
    }

    public Activity getActivity() {
        return _currentActivity;
    }

    public void closeDrawer(int mGravity) {
        mDrawerLayout.closeDrawer(mGravity);
    }

    public void toggleDrawer(int mGravity) {
        if (mDrawerLayout.isDrawerOpen(mGravity)) {
            mDrawerLayout.closeDrawer(mGravity);
        } else {
            mDrawerLayout.openDrawer(mGravity);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item){
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    public void syncState() {
        mDrawerToggle.syncState();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
}
