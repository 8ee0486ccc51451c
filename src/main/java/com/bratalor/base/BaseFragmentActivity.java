/*
 * Base for secondary screens. It requests an overlaid action bar, and once a subclass sets its
 * layout it installs a custom bar with a back arrow. Back, from the arrow or the device, finishes
 * the whole activity.
 */
package com.bratalor.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bratalor.R;

public class BaseFragmentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so this runs ahead of
        // the subclass's setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // prepareBackButton looks up back_arrow with findViewById, so it runs after the layout and
        // the custom bar view are set.
        initActionBar();
        prepareBackButton();

    }

    private void initActionBar() {
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setCustomView(R.layout.actionbar_back);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void prepareBackButton() {

        LinearLayout btnBack = (LinearLayout)findViewById(R.id.back_arrow);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragmentActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
