package com.bratalor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratalor.openvpn.ConfigManager;

/**
 * Starts the app when the device has booted, if the launch-on-boot setting is on.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && ConfigManager.autoLaunchOnBoot(context)) {
            Intent start = new Intent(context, AppActivity.class);
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(start);
        }
    }
}
