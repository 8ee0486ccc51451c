package com.bratalor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn test -Dtest=Launch` starts the provider stand-in, launches the app as a device's
 * launcher does, and prints the texts on its screen. Surefire runs it only when it is named.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch extends AppTestBase {

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0)
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }

    @Test
    public void start() {
        launch();
        System.out.println("Provider stand-in at " + provider.url());
        System.out.println(activity.getClass().getSimpleName() + " shows " + shown().getClass().getSimpleName() + ":");
        print(activity.findViewById(R.id.frameContent));
        System.out.println("Side menu:");
        print(activity.findViewById(R.id.layout_not_logged));
        print(activity.findViewById(R.id.layout_logged));
        print(activity.findViewById(R.id.list_slidermenu));
    }
}
