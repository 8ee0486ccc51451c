/*
 * Binds five checkboxes to ConfigManager settings. Auto-connect, reconnect on drop, switching off
 * roaming and killing internet are boolean preferences, while auto-launch on boot goes through
 * ConfigManager's static getter and setter. onCreateView loads each box's state before attaching
 * the shared listener, so the initial setChecked calls neither save nor broadcast.
 * onCheckedChanged maps the box's id to a preference key, saves the new value and broadcasts a
 * settings-changed intent that names the key.
 */
package com.bratalor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bratalor.R;
import com.bratalor.openvpn.ConfigManager;

public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private CheckBox checkAutoConnect;
    private CheckBox checkAutoLaunch;
    private CheckBox checkAutoReconnect;
    private CheckBox checkDisablePing;
    private CheckBox checkSwithoffRoaming;
    private CheckBox checkKillInternet;

    private ConfigManager configManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_settings, container, false);

        configManager = ConfigManager.getInstance(getActivity());
        
        checkAutoConnect = (CheckBox) rootView.findViewById(R.id.checkAutoConnect);
        checkAutoLaunch = (CheckBox) rootView.findViewById(R.id.checkAutoLaunch);
        checkAutoReconnect = (CheckBox) rootView.findViewById(R.id.checkAutoReconnect);

        checkSwithoffRoaming = (CheckBox) rootView.findViewById(R.id.checkSwithoffRoaming);
        checkKillInternet = (CheckBox) rootView.findViewById(R.id.checkKillInternet);

        // Each box takes its stored value here; listeners are attached only after all boxes are
        // set.
        checkAutoConnect.setChecked(ConfigManager.getInstance(getContext()).prefBoolForKey("autoConnect"));
        checkAutoLaunch.setChecked(ConfigManager.autoLaunchOnBoot(getContext()));
        checkAutoReconnect.setChecked(ConfigManager.getInstance(getContext()).prefBoolForKey("reconnectDrop"));
        checkSwithoffRoaming.setChecked(ConfigManager.getInstance(getContext()).prefBoolForKey("switchOffRoaming"));
        checkKillInternet.setChecked(ConfigManager.getInstance(getContext()).prefBoolForKey("killInternet"));

        checkAutoConnect.setOnCheckedChangeListener(this);
        checkAutoLaunch.setOnCheckedChangeListener(this);
        checkAutoReconnect.setOnCheckedChangeListener(this);
        checkSwithoffRoaming.setOnCheckedChangeListener(this);
        checkKillInternet.setOnCheckedChangeListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean checked) {
        String tag = null;

        // Auto-launch saves and returns at once, so no settings_changed broadcast is sent for it;
        // an unmatched id leaves tag null, so nothing is saved or sent.
        switch(v.getId()) {
        case R.id.checkAutoConnect:
    		tag = "autoConnect";
    		break;
        case R.id.checkAutoLaunch:
        	ConfigManager.setAutoLaunchOnBoot(getContext(), checked);
        	return;
        case R.id.checkAutoReconnect:
    		tag = "reconnectDrop";
    		break;

        case R.id.checkKillInternet:
    		tag = "killInternet";
    		break;
        case R.id.checkSwithoffRoaming:
    		tag = "switchOffRoaming";
    		break;

        default:
        	break;
        }
        
        if (tag != null) {
        	ConfigManager.getInstance(getContext()).setPrefBool(tag, checked);
	        
	        // setPackage limits delivery to receivers in this app, and the "tag" extra names the
	        // preference that changed, e.g. "killInternet".
	        Intent intent = new Intent("com.bratalor.settings_changed");
	        intent.setPackage(getContext().getPackageName());
	        intent.putExtra("tag", tag);
	        getContext().sendBroadcast(intent);
        }
        return;
    }
}
