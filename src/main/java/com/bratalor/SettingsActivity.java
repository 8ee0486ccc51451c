package com.bratalor;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bratalor.base.BaseFragmentActivity;
import com.bratalor.fragments.SettingsFragment;

public class SettingsActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Goes through BaseFragmentActivity's override, which builds the action bar and back
        // arrow. The layout must be set before displayView adds the fragment into frameContent.
        // A restored activity gets its fragment back from the fragment manager.
        super.setContentView(R.layout.activity_fragment);
        if (savedInstanceState == null)
            displayView();
    }

    private void displayView() {
        SettingsFragment fragment = new SettingsFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.frameContent, fragment, "Settings");
        ft.addToBackStack(null);
        ft.commit();

    }
}
