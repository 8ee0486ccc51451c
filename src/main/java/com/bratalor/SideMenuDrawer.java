/*
 * Supplies the app's side menu. The constructor finds the drawer layout in the given activity and
 * binds its list and icon through createMenuDrawer. attachDrawer then fills the list from
 * getNavItems.
 */
package com.bratalor;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

import com.bratalor.base.BaseSideMenuDrawer;
import com.bratalor.model.NavDrawerItem;
import com.bratalor.openvpn.ConfigManager;

import java.util.ArrayList;

public class SideMenuDrawer extends BaseSideMenuDrawer {

    /**
     * These item IDs travel through the listener to BaseDrawerFragmentActivity.displayView, which
     * switches on them. Only some of them appear in the list built below.
     */
    public static final int HOME = 1;
    public static final int SERVERS = 2;
    public static final int PROTOCOLS = 3;
    public static final int WEBPANEL = 4;
    public static final int VPNSTATUS = 5;
    public static final int SETTINGS = 6;
    public static final int SHARE_APP = 7;
    public static final int LOGIN = 8;
    public static final int LOGOUT = 9;

    public SideMenuDrawer(Activity activity) {
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);


        createMenuDrawer(drawerLayout, R.id.list_slidermenu,
                R.drawable.ic_drawer2);

        attachDrawer(activity);
    }


    @Override
    protected ArrayList<NavDrawerItem> getNavItems() {
        // The returned instance is discarded, and the list depends only on the static login flag.
        // A login change therefore shows up when update rebuilds the items.
        ConfigManager.getInstance(getActivity());

        ArrayList<NavDrawerItem> items = new ArrayList<NavDrawerItem>();

        items.add(new NavDrawerItem("Client Area", R.drawable.sm_panel, WEBPANEL));

        items.add(new NavDrawerItem("Share this App", R.drawable.sm_share, SHARE_APP));
        items.add(new NavDrawerItem("Settings", R.drawable.sm_settings, SETTINGS));

        if (ConfigManager.isLoginned)
            items.add(new NavDrawerItem("Logout", R.drawable.sm_logout, LOGOUT));

        return items;
    }
}
