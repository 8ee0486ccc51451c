package com.bratalor.base;

import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen of the app.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * True on a TV, where screens are laid out in landscape.
     */
    public boolean isDirectToTV() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
